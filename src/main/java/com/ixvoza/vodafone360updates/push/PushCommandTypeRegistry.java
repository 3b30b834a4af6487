/*
 * Maps a push command type string to its command class: "install", "uninstall" and "hpkp-reset"
 * each have a class, and any other value is logged and gives null.
 */
package com.ixvoza.vodafone360updates.push;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class PushCommandTypeRegistry extends PushCommandResolverBase
{
    public Class classForType(final String s) {
        Class clazz = null;
        lookup: {
            switch (s) {
                case "install":
                    clazz = InstallPushCommand.class;
                    break lookup;
                case "uninstall":
                    clazz = UninstallPushCommand.class;
                    break lookup;
                case "hpkp-reset":
                    clazz = ResetHttpPinsPushCommand.class;
                    // A plain break leaves the switch and reaches the same return as break lookup,
                    // so all three known types end the same way.
                    break;
                default:
                    Logger.log("Unknown push command type: " + s);
            }
        }
        return clazz;
    }
}
