package com.prinedex.ncam;

public final class R {
}
