/*
 * Shows a dialog that loads concierge users from the server (request 1200), lists them and, after
 * a confirmation, links the chosen user to tagId (request 1201). The constructor builds the views
 * and then starts the user-list request; both requests pass commonCheck first, which stops them
 * when offline or while the previous ApiConcierge task is still running. Results return through
 * callback, which dispatches on the request code, fills the shared userDataList through
 * createList, or on a successful link calls the listener and closes. Row taps open a MessageDialog
 * whose OK button stores the user id in conUserId before setPlate sends it.
 */
package jp.co.fenrator.smartplate.concierge;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiConcierge;
import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.base.model.ConciergeData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.dialog.BaseDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class ConciergeUserListDialog extends BaseDialog implements ApiCallback {

    private ListView userLv;
    private ConciergeUserListAdapter conciergeUserListAdapater;
    /**
     * Shared by reference with the adapter; createList refills it in place so the adapter sees the
     * new rows.
     */
    private List<ConciergeData.ConciergeUser> userDataList = new ArrayList<>();
    private ProgressBar loginPb;
    /**
     * Holds the most recently started request so isApiRunning can refuse to start an overlapping
     * one.
     */
    private ApiConcierge apiConcierge;
    /**
     * Written by the confirmation OK handler right before setPlate reads it.
     */
    private String conUserId;
    private String tagId;
    public MessageDialog mDialog;
    public interface SelectUserListener {
        /**
         * Called only after the link request 1201 returns status code 0.
         */
        void success();
    }

    public SelectUserListener listener;

    public ConciergeUserListDialog(Context context, String tagId, SelectUserListener listener) {
        super(context, R.style.Theme_CustomDialog3, "");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before findViews looks up its children.
        setContentView(R.layout.dialog_concierge_user_list);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        this.tagId = tagId;
        this.listener = listener;
        // Views come first because getUserList shows loginPb, which findViews assigns.
        findViews();
        getUserList();
    }

    private void findViews() {
        userLv = (ListView) findViewById(android.R.id.list);
        userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
                // Uses the row id as a list index, which works because the adapter's getItemId
                // returns the position.
                String userId = String.valueOf(userDataList.get((int) id).id);
                showUserSerConfirm(userId);
            }
        });

        // リストアダプタ
        conciergeUserListAdapater = new ConciergeUserListAdapter(context, 0, userDataList);
        // Rows here have no plate-select button; selection happens only through the item click
        // above.
        conciergeUserListAdapater.setAssignButton(false);
        userLv.setAdapter(conciergeUserListAdapater);

        loginPb = (ProgressBar) findViewById(R.id.login_pb);

        View closeBt = findViewById(R.id.d_close_btn);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void getUserList() {
        // When blocked, no progress bar is shown and no request is queued.
        if (commonCheck()) return;

        loginPb.setVisibility(View.VISIBLE);
        ApiConcierge.ApiConciergeParams param = new ApiConcierge.ApiConciergeParams();
        param.setDataGetUserList();
        // 1200 is passed in both code slots; callback tells this reply apart from the link reply
        // by its requestCode.
        apiConcierge = new ApiConcierge(context, 1200,
                this, 1200, param);
        apiConcierge.execute();
    }

    /**
     * ユーザーとプレートの紐付け通信
     */
    private void setPlate() {

        if (commonCheck()) return;

        loginPb.setVisibility(View.VISIBLE);
        ApiConcierge.ApiConciergeParams param = new ApiConcierge.ApiConciergeParams();
        // conUserId comes from the confirmation dialog and tagId from the constructor.
        param.setDataUserPlates(conUserId, tagId);
        apiConcierge = new ApiConcierge(context, 1201,
                this, 1201, param);
        apiConcierge.execute();
    }

    /**
     * Both checks always run: offline shows a toast, while an already running request blocks
     * silently.
     */
    private boolean commonCheck() {
        boolean isCancel = false;

        // ネットワークチェック
        if (!NetworkUtil.isNetworkConnected(context)) {
            isCancel = true;
            showToast(R.string.network_error);
        }
        // 実行中チェック
        if (isApiRunning(apiConcierge)) {
            isCancel = true;
        }
        return isCancel;
    }

    public boolean isApiRunning(BaseApi api) {
        // Only a task in RUNNING state blocks; a pending or finished task allows a new request.
        return api != null && api.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void callback(int statusCode, int requestCode, Object param) {
        // Fallback message for replies that are not a status-0 ConciergeData.
        Integer error = R.string.error_get_data;
        if (requestCode == 1200) {
            if (param == null) {
                showToast(R.string.network_error);
                // The progress bar is hidden before this early return.
                loginPb.setVisibility(View.GONE);
                return;
            } else {
                if (param instanceof ConciergeData) {
                    ConciergeData data = (ConciergeData) param;
                    if (data.status != null) {
                        // Comparing the code's string form with "0" accepts the same values as
                        // code == 0.
                        if ("0".equals(Integer.toString(data.status.getCode()))) {
                            createList(data.users);
                        } else {
                            showToast(error);
                        }
                    } else {
                        showToast(error);
                    }
                } else if (param instanceof ErrorData) {
                    ErrorData errorData = (ErrorData) param;
                    showToast(errorData.getMessage());
                }

            }
        } else if (requestCode == 1201) {
            if (param == null) {
                showToast(R.string.network_error);
            } else {
                if (param instanceof ConciergeData) {
                    ConciergeData data = (ConciergeData) param;
                    // A missing status is treated as a failure.
                    if (data.status != null && "0".equals(Integer.toString(data.status.getCode()))) {
                        showToast(R.string.regist_complete);
                        // The listener runs before dismiss, while the dialog is still showing.
                        listener.success();
                        dismiss();
                    } else {
                        showToast(error);
                    }
                } else if (param instanceof ErrorData) {
                    ErrorData errorData = (ErrorData) param;
                    showToast(errorData.getMessage());
                }
            }
        }
        // Reached for every path except the null 1200 reply, which hides the bar itself before
        // returning.
        loginPb.setVisibility(View.GONE);
    }

    private void createList(List<ConciergeData.ConciergeUser> data) {
        // Clearing first means a reload replaces the rows instead of appending; an empty or null
        // result leaves the list empty and shows the no-user toast.
        userDataList.clear();
        if (data != null && data.size() != 0) {
            for (int i = 0; i < data.size(); i++) {
                userDataList.add(data.get(i));
            }
            conciergeUserListAdapater.notifyDataSetChanged();
        } else {
            showToast(R.string.concierge_no_user);
            conciergeUserListAdapater.notifyDataSetChanged();
        }
    }

    /**
     * Each tap builds a new MessageDialog and replaces mDialog, so isMessageDialogShowing tracks
     * only the latest one.
     */
    private void showUserSerConfirm(final String userId) {
        mDialog = new MessageDialog(context,
                context.getString(R.string.dialog_title_confirm),
                context.getString(R.string.set_confirm_concierge_user), true);
        mDialog.setCanceledOnTouchOutside(false);
        // Neither outside touches nor back dismiss it, so only the close or OK button ends it.
        mDialog.setCancelable(false);
        // 閉じるボタン
        TextView closeTv = (TextView) mDialog
                .findViewById(R.id.d_close_btn);
        closeTv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView okTv = (TextView) mDialog
                .findViewById(R.id.d_ok_btn);
        okTv.setText(context.getString(R.string.decide));
        mDialog.findViewById(R.id.d_ok_btn)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is stored before setPlate because setPlate reads it from the
                        // field, not a parameter.
                        conUserId = userId;
                        mDialog.dismiss();
                        setPlate();
                    }
                });
        mDialog.show();
    }

    public boolean isMessageDialogShowing() {
        return (mDialog != null && mDialog.isShowing());
    }
}
