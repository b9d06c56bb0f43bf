package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;

import com.drabedex.android.erge.response.CodeResponse;

/**
 * Asks the server to send a sign-up code to the phone given to execute; reports 1 when the server
 * answered.
 */
public class GetCodeTask extends BaseAsyncTask {
    private CodeResponse codeEntity;

    public GetCodeTask(ResultListener listener, Context context, int id) {
        super(listener, context, id);
    }

    /**
     * Whether a loading dialog shows while the request runs.
     */
    public void requestCode(boolean showDialog) {
        // This does not start the request. execute, with the phone as its first parameter, does.
        setShowDialog(showDialog);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JsonRequest request = new JsonRequest();
        // params[0] must be the phone as a String.
        request.setCode((String) params[0]);
        try {
            codeEntity = client.execute(request);
            // 1 means some answer came back; its content is not checked.
            return codeEntity != null ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public CodeResponse getCodeEntity() {
        return codeEntity;
    }
}
