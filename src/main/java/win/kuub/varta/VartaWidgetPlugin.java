package win.kuub.varta;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Дає JS змогу перебудувати віджет через VartaWidget.refresh().
 * Помилки ігноруються; виклик завжди резолвиться.
 */
@CapacitorPlugin(name = "VartaWidget")
public class VartaWidgetPlugin extends Plugin {

    /**
     * Exposed to JS as refreshWidget on the plugin registered under the name VartaWidget.
     */
    @PluginMethod
    public void refreshWidget(PluginCall call) {
        try {
            VartaWidget.refresh(getContext());
        } catch (Exception ignored) {
            // Некритично — стан віджета наздожене наступний onUpdate.
        }
        call.resolve();
    }
}
