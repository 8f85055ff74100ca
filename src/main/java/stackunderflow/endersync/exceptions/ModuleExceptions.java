/*
 * Checked exceptions for module handling. Two of them carry the module involved, and the third
 * carries only a message.
 */
package stackunderflow.endersync.exceptions;

import stackunderflow.endersync.modules.SyncModule;

public class ModuleExceptions {

    public static class ModuleAlreadyEnabledException extends Exception {

        /**
         * Keeps the module that was already enabled, so a catcher can tell which one it was.
         */
        private SyncModule module;

        public ModuleAlreadyEnabledException(String message, SyncModule module) {
            super(message);
            this.module = module;
        }

        public SyncModule getModule() { return module; }
    }

    public static class InvalidModuleException extends Exception {

        /**
         * Keeps the rejected module so a catcher can report or inspect it.
         */
        private SyncModule module;

        public InvalidModuleException(String message, SyncModule module) {
            super(message);
            this.module = module;
        }

        public SyncModule getModule() { return module; }
    }

    /**
     * Carries no module, because a lookup that fails has only the name it was given.
     */
    public static class ModuleNotFoundException extends Exception {

        public ModuleNotFoundException(String message) {
            super(message);
        }
    }
}
