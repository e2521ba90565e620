package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

/*
 * 使用策略模式
 * */
public class SuperModuleProcessFactory {

    /**
     * Maps each process type to its gate. Any type not listed here leaves controller null: that
     * process has no module on this link, and HeartBeatHelper gives it a NoOpModuleApi.
     */
    public static Gate create(SuperModuleConst.ProcessEnum processEnum) {
        Gate controller = null;
        switch (processEnum) {
            case SpeedProcess:
            case OnuSpeedProcess: {
                controller = new ProcessStatus(processEnum);

                break;
            }
            case Banan113BTONUProgress:
            case Banan113BTProgress: {
                controller = new SuperModulePowerController(processEnum);

                break;
            }
            case SpeedTestAPBox: {
                controller = new ProcessStatus(processEnum);

                break;
            }
            case Banana116:
            case BananaCherry: {
                controller = new ProcessStatus(processEnum);
                break;
            }
        }
        return controller;
    }


}
