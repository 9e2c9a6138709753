/*
 * Receives speech recognition events: readiness, level changes, speech start and end, error codes
 * and result text.
 */
package projectdemo.smsf.com.projecttemplate.engine;

public interface SpeechListener {

    void onReadyForSpeech();

    void onRmsChanged(float rmsdB);

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onError(int error);

    void onResults(String results);
}
