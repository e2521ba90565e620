package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

/*
 * 使用策略模式
 * */
public class SuperModuleProcessFactory {

    /**
     * Maps each process type to its gate. Any type not listed here leaves controller null, so
     * callers must check the result.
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
                controller = new SpeedTestApBoxGate(processEnum);

                break;
            }
            case Banana116:
            case BananaCherry: {
                controller = new BananaGate(processEnum);
                break;
            }
        }
        return controller;
    }


}
