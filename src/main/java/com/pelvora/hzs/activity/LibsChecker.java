package com.pelvora.hzs.activity;

public class LibsChecker {
    public static boolean checkVitamioLibs(DetailVedioActivity2 detailVedioActivity2) {
        return false;
    }
}
