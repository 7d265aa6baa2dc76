/*
 * Keeps the account manager's views in static state: a container, views keyed by slot number, the
 * slot now shown and a stack of earlier slots for going back. init must come first and resets all
 * of it. addView registers hidden views, and setDisplayedChild and showPrevious make exactly one
 * registered view visible.
 */
package com.bp.sdkplatform.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Stack;

/**
 * 账号管理界面的各个View：按编号显示其中一个，并记录显示过的View以便返回。
 */
public class TYAccManagerViewsHelper {
    private static ViewGroup sManager = null;
    private static SparseArray<View> sViews = new SparseArray<View>();
    private static Stack<Integer> sHistory = new Stack<Integer>();
    /**
     * -1 means nothing has been shown since init.
     */
    private static int sDisplayed = -1;

    /**
     * 账号管理界面启动时交给它承载各View的容器
     */
    public static void init(ViewGroup manager) {
        sManager = manager;
        sViews.clear();
        sHistory.clear();
        sDisplayed = -1;
    }

    public static void addView(int which, View view) {
        view.setVisibility(View.GONE);
        sViews.put(which, view);
        // Needs init first, since sManager is null until then. A second view under the same slot
        // replaces the first in sViews, but the old one stays in the container, no longer touched
        // by show.
        sManager.addView(view);
    }

    /**
     * 显示编号为which的View
     * 
     * @param addToHistory
     *            是否记下当前View，以便showPrevious返回
     */
    public static void setDisplayedChild(int which, boolean addToHistory) {
        // Nothing is pushed while nothing is shown. For example, showing 4 and then 3 with
        // addToHistory true pushes 4, and showPrevious later shows 4 again.
        if (addToHistory && sDisplayed != -1) {
            sHistory.push(sDisplayed);
        }
        show(which);
    }

    public static View getView(int which) {
        return sViews.get(which);
    }

    public static int getDisplayedChild() {
        return sDisplayed;
    }

    /**
     * 返回上一个显示的View，没有则不动
     */
    public static void showPrevious() {
        if (!sHistory.isEmpty()) {
            // Going back pops without pushing the current slot, so repeated back steps walk
            // further down the stack.
            show(sHistory.pop());
        }
    }

    private static void show(int which) {
        // A slot with no registered view hides every view but is still recorded as displayed.
        for (int i = 0; i < sViews.size(); i++) {
            sViews.valueAt(i).setVisibility(sViews.keyAt(i) == which ? View.VISIBLE : View.GONE);
        }
        sDisplayed = which;
    }
}
