package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds `am` shell commands by joining the arguments with spaces into one command line.
 */
public
final class IntentLauncher {
    /**
     * am broadcast -a action --es name value
     */
    static public void sendBroadcast(IntentBuilder intentBuilder) {
        ShellExecutor.execute("am broadcast " + IntentBuilder.toCommandString(intentBuilder));
    }

    /**
     * am start -a action --es name value
     */
    static public void startActivity(IntentBuilder intentBuilder) {
        ShellExecutor.execute("am start " + IntentBuilder.toCommandString(intentBuilder));
    }


    public final static class IntentBuilder {

        public String action = null;
        public HashMap<String, String> extras = null;
        public String component = null;

        public static String toCommandString(IntentBuilder intentBuilder) {
            return intentBuilder.buildCommandArgs();
        }

        /**
         * Fragments are written in the order action, component, extras, each padded with spaces.
         * Action "A" plus extra k=v gives " -a A  --es k v ", and the extra spaces disappear when
         * the shell splits arguments.
         */
        private String buildCommandArgs() {
            StringBuilder stringBuilder = new StringBuilder();
            if (action != null) {
                stringBuilder.append(" -a ");
                stringBuilder.append(action);
                stringBuilder.append(" ");
            }
            if (component != null) {
                stringBuilder.append(" -n ");
                stringBuilder.append(component);
                stringBuilder.append(" ");
            }
            if (extras != null) {
                // Extras come from a HashMap, so their order on the command line is not defined.
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    stringBuilder.append(" --es ");
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append(" ");
                    stringBuilder.append(quoteArg(entry.getValue()));
                    stringBuilder.append(" ");
                }
            }
            return stringBuilder.toString();
        }

        private static String quoteArg(String value) {
            if ("\"\"".equals(value)) return value;
            return "'" + value.replace("'", "'\\''") + "'";
        }

        /**
         * add a extra data for this intent
         *
         * @param key   the key for this string data, not null
         * @param value the value for this string data，not null
         * @return the current Builder
         * @throws IllegalArgumentException if {@argument key} or {@argument value} is null
         * @throws IllegalArgumentException if {@argument key} is empty
         */
        public IntentBuilder putExtra(String key, String value)
                throws IllegalArgumentException {
            if (key == null || value == null) throw new IllegalArgumentException();
            String tmpKey = key.trim();
            String tmpValue = value.trim();

            if (tmpKey.isEmpty()) throw new IllegalArgumentException();
            if (tmpValue.isEmpty()) tmpValue = "\"\"";///-- fill the empty value, for correction in the command lien

            // The map is created only on the first putExtra, so a builder with no extras emits no
            // --es flags.
            if (extras == null) extras = new HashMap<String, String>();

            // A key that matches an existing key after trimming replaces the earlier value.
            extras.put(tmpKey, tmpValue);

            return this;
        }


        /**
         * set the action for this intent
         *
         * @param action not null
         * @return the current Builder
         * @throws IllegalArgumentException if {@argument action} is null
         */
        public IntentBuilder setAction(String action)
                throws IllegalArgumentException {
            if (action == null || action.trim().length() == 0) {
                throw new IllegalArgumentException("无效的action");
            }
            // The action can be set only once. A second call throws IllegalStateException even
            // when its argument is valid.
            if (this.action != null) {
                throw new IllegalStateException();
            } else {
                this.action = action;
            }
            return this;
        }


        public IntentBuilder setComponent(String component)
                throws IllegalArgumentException {
            if (component == null || component.trim().length() == 0) {
                throw new IllegalArgumentException("无效的component");
            }
            // Unlike the action, the component may be replaced. It is stored as given, without
            // trimming.
            this.component = component;
            return this;
        }
    }
}
