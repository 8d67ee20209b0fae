package win.kuub.varta;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Capacitor host activity; a widget tap launches it through a LAUNCHER intent.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Плагіни реєструються ДО super.onCreate, щоб бути доступними у WebView.
        registerPlugin(CustomSoundPlugin.class);
        // Виклик refreshWidget з JS веде до VartaWidget.refresh().
        registerPlugin(VartaWidgetPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
