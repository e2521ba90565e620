/*
 * A Gate that, only for the Banan113BTProgress process type, sends a power-off command on tryEnter
 * and a power-on command on tryExit through BluetoothChannel.writeSync, succeeding only on the
 * expected reply byte. Any other process type, null included, succeeds at once without sending
 * anything.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;

public class SuperModulePowerController implements Gate {

    public boolean powerOffDone = false;
    public SuperModuleConst.ProcessEnum processType = null;
    public SuperModulePowerController(SuperModuleConst.ProcessEnum processType) {
        this.processType = processType;
    }

    @Override
    public boolean tryEnter() throws InterruptedException {
        if (processType == SuperModuleConst.ProcessEnum.Banan113BTProgress) {
            byte[] command = BarCodeCommands.SuperModulPowerOff.build();
            byte[] response = null;
            try {
                response = BluetoothChannel.writeSync(command
                        ,5000L);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Success needs a reply of at least 10 bytes with byte 9 equal to 32; an I/O error,
            // including a timeout, or a short reply gives false, while interruption propagates.
            if (response != null && response.length > 9 && response[9] == (byte) 32) {
                this.powerOffDone = true;
            } else {
                return false;
            }
        } else {
            this.powerOffDone = true;
        }
        // powerOffDone is only ever set to true, by either method, and a failed call leaves an
        // earlier true in place.
        return this.powerOffDone;
    }

    @Override
    public boolean tryExit() throws InterruptedException {
        if (this.processType == SuperModuleConst.ProcessEnum.Banan113BTProgress) {
            byte[] command = BarCodeCommands.SuperModulPowerOn.build();
            byte[] response = null;
            try {
                response = BluetoothChannel.writeSync(command, 1000L);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // The power-on reply must carry 16 at byte 9, and the wait limit is 1000 rather than
            // 5000.
            if (response != null && response.length > 9 && response[9] == (byte) 16) {
                this.powerOffDone = true;
            } else {
                return false;
            }
        } else {
            this.powerOffDone = true;
        }
        return this.powerOffDone;
    }
}
