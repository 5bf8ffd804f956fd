package com.hj.ibar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public final static class permission {
        public final static java.lang.String ibar = "getui.permission.GetuiService.com.hj.ibar";
    }
}
