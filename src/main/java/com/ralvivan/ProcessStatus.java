package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

public class ProcessStatus implements Gate {
    public SuperModuleConst.ProcessEnum state = null;

    public ProcessStatus(SuperModuleConst.ProcessEnum process) {
        this.state = process;
    }

    /**
     * Both gate methods always refuse; state is only stored.
     */
    @Override
    public boolean tryEnter() {
        return false;
    }

    @Override
    public boolean tryExit() {
        return false;
    }
}
