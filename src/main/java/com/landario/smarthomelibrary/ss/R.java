package com.landario.smarthomelibrary.ss;

public final class R {
}
