/*
 * Runs a_2.access$5100 on the given content when executed, and stores the returned string under
 * synchronization so another thread can read it through getResult.
 */
package io.selrerix.android.a;

final class b implements Runnable {
    private String result;
    private String content;

    public b(String _content) {
        content = _content;
    }

    private synchronized void setResult(String _content) {
        this.result = _content;
    }

    public synchronized final String getResult() {
        return this.result;
    }

    @Override
    public final void run() {
        // Any exception leaves result unset.
        try {
            String _content = a_2.access$5100(this.content);
            setResult(_content);
        } catch (Exception localException) {
        }
    }
}
