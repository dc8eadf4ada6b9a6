package com.appyet.view.observablescrollview;

/** Direction of the last scroll: UP when the content moved up (scrollY grew), DOWN when it moved down. */
public enum ScrollState {
    STOP, UP, DOWN
}
