package com.ralvivan;

/**
 * The PON meter driver of PonPresenter; only its measuring ranges are used so far (PonConfig).
 */
public class PonTypes {
    public enum PonRange {
        Range0, Range1, Range2, Range3
    }
}
