package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

public class ProcessStatus implements Gate {
    public SuperModuleConst.ProcessEnum state = null;

    public ProcessStatus(SuperModuleConst.ProcessEnum process) {
        this.state = process;
    }

    /**
     * These processes need no power command on the Bluetooth link, so both gates let them pass
     * (as SuperModulePowerController does for processes other than Banan113BTProgress).
     */
    @Override
    public boolean tryEnter() {
        return true;
    }

    @Override
    public boolean tryExit() {
        return true;
    }
}
