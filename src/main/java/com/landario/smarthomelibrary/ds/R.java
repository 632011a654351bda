package com.landario.smarthomelibrary.ds;

public final class R {
}
