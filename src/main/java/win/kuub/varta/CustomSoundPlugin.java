package win.kuub.varta;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Registered by MainActivity under the name CustomSound; no code here calls a member of it.
 */
@CapacitorPlugin(name = "CustomSound")
public class CustomSoundPlugin extends Plugin {
}
