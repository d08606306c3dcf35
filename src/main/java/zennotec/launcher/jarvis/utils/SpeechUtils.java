package zennotec.launcher.jarvis.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.Locale;

/**
 * The voice assistant's speech recognizer: made only where the device has one, and started only
 * with the microphone permission.
 */
public class SpeechUtils {

    /** Null when the device has no recognition service. */
    public static SpeechRecognizer createRecognizer(Activity activity) {
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) return null;
        return SpeechRecognizer.createSpeechRecognizer(activity);
    }

    /**
     * Attaches the listener and starts listening; a null intent asks for free-form speech in the
     * device language. False when it could not start (no recognizer, no permission, an error).
     */
    public static boolean startListeningSafely(Activity activity, SpeechRecognizer recognizer, RecognitionListener listener, Intent intent) {
        if (recognizer == null) return false;
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) return false;
        if (intent == null) {
            intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        }
        try {
            recognizer.setRecognitionListener(listener);
            recognizer.startListening(intent);
            return true;
        } catch (RuntimeException e) {
            Log.e("SpeechUtils", "Could not start listening", e);
            return false;
        }
    }
}
