/*
 * Holds the ModuleType enum that names the module kinds used elsewhere.
 */
package com.ralvivan;

/**
 * 模块模式
 */

public class ModuleTypes {
    /**
     * 模块类型
     */
    public enum ModuleType {
        Pon, Onu, LookFor, Cable, BarCode, SuperM, SuperM2Onu
    }
}
