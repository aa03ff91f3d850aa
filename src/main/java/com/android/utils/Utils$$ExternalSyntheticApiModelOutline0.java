package com.android.utils;

public abstract class Utils$$ExternalSyntheticApiModelOutline0 {
}
