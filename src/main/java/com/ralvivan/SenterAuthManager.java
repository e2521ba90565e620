/*
 * Answers whether a hardware module is licensed by testing bits of a function code kept in a
 * static field, which reloadConfig fills from the hardware through
 * FunctionRegisterManager.getTimestamp. Separate static helpers check, read, write and delete an
 * encoded JSON auth file in a directory chosen by device model, or read one from external storage.
 * All instances share the same code, so a reload through any instance changes what every instance
 * reports.
 */
package com.ralvivan;

import android.os.Environment;

import com.ralvivan.support.openapi.FunctionRegisterApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

public final class SenterAuthManager implements FunctionRegisterApi.IStModuleManager {
    /**
     * Holds 0, which isHaveModule treats as no modules, until reloadConfig succeeds.
     */
    public static long functionsCode;
    public static final String AUTH_FILE_PREFIX = "senterauth_";

    public SenterAuthManager() {
    }

    public static String getAuthDir() {
        DeviceController.DeviceModel model = DeviceController.getInstance().getModel();
        // The ST327 family and ST317 each have a fixed directory; any other model throws
        // UnsupportedOperationException, which the helpers building the auth path pass on, except
        // writeAuthFile, which catches it and returns false.
        switch (model) {
            case ST327:
            case ST327A:
            case ST327V2:
            case ST327V3:
                return "/data2";
            case ST317:
                return "/data/widevine";
            default:
                StringBuilder message = new StringBuilder();
                message.append(model.name());
                message.append("不支持");
                throw new UnsupportedOperationException(message.toString());
        }
    }

    /**
     * Single-bit masks, one per module type, tested against functionsCode by isFunctionEnabled.
     */
    public class ModuleFlags {
        public static final long MODULE_A = 0x00000001L;
        public static final long MODULE_B = 0x00000002L;
        public static final long MODULE_G = 0x00000004L;
        public static final long MODULE_H = 0x00000008L;
        public static final long MODULE_X = 0x00000010L;
        public static final long MODULE_S = 0x00000020L;
        public static final long MODULE_Q = 0x00000040L;
        public static final long MODULE_D = 0x00000800L;
        public static final long MODULE_O = 0x00001000L;
        public static final long MODULE_F = 0x00002000L;
        public static final long MODULE_W = 0x00008000L;
        public static final long MODULE_E = 0x00004000L;
        public static final long MODULE_T = 0x00010000L;
        public static final long MODULE_ZERO = 0x00020000L;
        public static final long MODULE_G1577 = 0x00100000L;
        public static final long MODULE_VOIP = 0x00400000L;
        public static final long MODULE_OSIMULATION = 0x01000000L;
        public static final long MODULE_N = 0x00800000L;
        public static final long MODULE_P = 0x20000000L;
    }

    /**
     * 查询功能位标识是否启用
     */
    public static boolean isFunctionEnabled(long flag) {
        // Any set bit of the flag counts; with functionsCode 0x2020, MODULE_F 0x2000 gives true
        // and MODULE_A 0x1 gives false.
        return (functionsCode & flag) > 0;
    }

    public static boolean isAuthFilePresent() {
        // Checks the fixed name made of the prefix alone, which is also the name writeAuthFile
        // uses.
        File authFile = new File(getAuthDir() + "/senterauth_");
        return authFile.exists() && !authFile.isDirectory();
    }

    public static AuthConfig readAuthConfig(String dir, String namePattern) {
        // listFiles returns null when the directory is missing or unreadable, giving null here;
        // names must match the whole pattern.
        File[] files = (new File(dir)).listFiles(new SenterAuthManager.AuthFileFilter(namePattern));
        FileInputStream stream = null;
        if (files == null) {
            return null;
        }
        try {
            // only the first regular file that matches is read
            for (File file : files) {
                if (!file.isDirectory()) {
                    stream = new FileInputStream(file);
                    break;
                }
            }
            if (stream == null) {
                return null;
            }
            // The file is read in 1024-byte chunks, then decoded with AuthCodec and mapped from
            // JSON to AuthConfig.
            byte[] buffer = new byte[1024];
            StringBuilder builder = new StringBuilder();
            int read;
            while ((read = stream.read(buffer)) != -1) {
                builder.append(new String(buffer, 0, read));
            }
            stream.close();
            String config = AuthCodec.decode(builder.toString());
            LogUtil.warnWithTraceMessage("test", "读取的配置数据-->" + config);
            return JsonMapper.fromJson(config, AuthConfig.class);
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static AuthConfig readAuthFromData() {
        // The pattern accepts the prefix followed by zero or more non-space characters, so both
        // senterauth_ and senterauth_v2 match.
        return readAuthConfig(getAuthDir(), "senterauth_\\S{0,}");
    }

    public static AuthConfig readAuthFromExternal() {
        return readAuthConfig(Environment.getExternalStorageDirectory().getPath(), "senterauth_\\S{0,}");
    }

    public static boolean deleteAuthFile() {
        File authFile = new File(getAuthDir() + "/senterauth_");
        // Returns false when the file is absent or cannot be removed.
        return authFile.delete();
    }

    public static boolean writeAuthFile(AuthConfig config) {
        FileOutputStream stream = null;
        try {
            File authFile = new File(getAuthDir() + "/senterauth_");
            // Opened without append, so earlier content is replaced by the encoded JSON in UTF-8.
            stream = new FileOutputStream(authFile, false);
            stream.write(AuthCodec.encode(JsonMapper.toJson(config)).getBytes("UTF-8"));
        } catch (Exception e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        // After a successful write the file is made readable and writable by all users; the
        // command's outcome does not change the true result.
        ShellExecutor.execute("chmod 666 " + getAuthDir() + "/senterauth_");
        return true;
    }

    @Override
    public long getFunctionsCode() {
        return functionsCode;
    }

    @Override
    public boolean isHaveModule(FunctionRegisterApi.IStModuleManager.STModuleType type) {
        // A zero code reports false for every type, even types the switch would reject.
        if (functionsCode == 0L)
            return false;
        switch (type) {
            case O:
                return isFunctionEnabled(ModuleFlags.MODULE_O);
            case S:
                return isFunctionEnabled(ModuleFlags.MODULE_S);
            case W:
                return isFunctionEnabled(ModuleFlags.MODULE_W);
            case F:
                return isFunctionEnabled(ModuleFlags.MODULE_F);
            case A:
                return isFunctionEnabled(ModuleFlags.MODULE_A);
            case B:
                return isFunctionEnabled(ModuleFlags.MODULE_B);
            case Q:
                return isFunctionEnabled(ModuleFlags.MODULE_Q);
            case X:
                return isFunctionEnabled(ModuleFlags.MODULE_X);
            case H:
                return isFunctionEnabled(ModuleFlags.MODULE_H);
            case G:
                return isFunctionEnabled(ModuleFlags.MODULE_G);
            case D:
                return isFunctionEnabled(ModuleFlags.MODULE_D);
            case E:
                return isFunctionEnabled(ModuleFlags.MODULE_E);
            case T:
                return isFunctionEnabled(ModuleFlags.MODULE_T);
            case Zero:
                return isFunctionEnabled(ModuleFlags.MODULE_ZERO);
            case G1577:
                return isFunctionEnabled(ModuleFlags.MODULE_G1577);
            case Voip:
                return isFunctionEnabled(ModuleFlags.MODULE_VOIP);
            case OSimulation:
                return isFunctionEnabled(ModuleFlags.MODULE_OSIMULATION);
            case N:
                return isFunctionEnabled(ModuleFlags.MODULE_N);
            case P:
                return isFunctionEnabled(ModuleFlags.MODULE_P);
            // Types with no mask here throw instead of returning false.
            default:
                throw new UnsupportedOperationException("不能识别的型号");
        }
    }

    @Override
    public void reloadConfig() throws IOException, InterruptedException {
        FunctionRegisterManager manager = new FunctionRegisterManager();
        // Constructing FunctionRegisterManager also replaces its static protocol handler; if the
        // hardware query throws, functionsCode keeps its old value.
        functionsCode = manager.getTimestamp();
    }

    public static class AuthFileFilter implements FilenameFilter {
        public Pattern pattern;

        public AuthFileFilter(String regex) {
            this.pattern = Pattern.compile(regex);
        }

        @Override
        public boolean accept(File dir, String filename) {
            // matches requires the whole file name to fit the pattern, not just a part of it.
            return this.pattern.matcher(filename).matches();
        }
    }
}
