package projectdemo.smsf.com.projecttemplate.engine;

/**
 * 语音引擎
 *
 */
public interface SpeechEngine {
    /**
     * 开始监听语音
     */
    void startListening();

    /**
     * 取消监听语音
     */
    void cancel();

    /**
     * 语音识别结束
     */
    void stopListening();

    /**
     * 销毁引擎
     */
    void destroy();

    /**
     * 语音识别监听器
     *
     * @param listener 监听器
     */
    void setSpeechListener(SpeechListener listener);
}
