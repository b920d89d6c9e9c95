/*
 * Base for runnable remote-call tasks, holding a fixed kind, the outcome listener, and a settable
 * state, message and combined code.
 */
package unnamed;

public abstract class AbstractRpcTask implements Runnable {
    
    private ResultListener listener;
    private long code;
    private final int kind;
    private int state;
    private String message;
    
    public AbstractRpcTask(int kind, ResultListener listener) {
        this.code = -1L;
        this.kind = kind;
        this.listener = listener;
    }
    
    /**
     * Packs both values into one code, so number 42 with state 3 gives 42 * 100 + 3 = 4203; until
     * this runs, the code stays -1.
     */
    public final void setStateAndCode(int state, long number) {
        this.state = state;
        this.code = number * 100L + this.state;
    }
    
    public final void setState(int state) {
        this.state = state;
    }
    
    public final void setMessage(String message) {
        this.message = message;
    }
    
    public final ResultListener getListener() {
        return listener;
    }
    
    public final long getCode() {
        return code;
    }
    
    public final int getKind() {
        return kind;
    }
    
    public final int getState() {
        return state;
    }
    
    public final String getMessage() {
        return message;
    }
    
    /**
     * True only when a message is set and the state equals 1.
     */
    public final boolean hasResult() {
        if (message != null && state == 1)
            return true;
        return false;        
    }
}
