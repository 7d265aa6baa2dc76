package com.exam.callandroid;

public final class R {
}
