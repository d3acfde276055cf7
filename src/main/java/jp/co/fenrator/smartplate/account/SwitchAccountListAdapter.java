/*
 * Draws one row per SwitchAccountData and sends delete taps back to
 * SwitchAccountListActivity.deleteAccount. The context must therefore be that activity. loginType
 * decides the icon and whether the display name or the user id is shown.
 */
package jp.co.fenrator.smartplate.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.SwitchAccountData;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * スイッチアカウントリスト用アダプター
 */
public class SwitchAccountListAdapter extends ArrayAdapter<SwitchAccountData> {

    private List<SwitchAccountData>data;
    private LayoutInflater layoutInflater_;
    private Context context;

    /**
     * コンストラクタ
     */
    public SwitchAccountListAdapter(Context context, int resource, List<SwitchAccountData> data ) {
        // The resource argument goes only to the superclass; getView inflates
        // switch_account_list_row itself.
        super(context, resource, data);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, since the items carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final SwitchAccountData item = getItem(position);

        // Viewを取得する.Viewを再利用できる場合には再利用する.
        if (view == null) {
            // A recycled view is reused as-is, so every branch below resets the visibility it
            // depends on.
            view = layoutInflater_.inflate(R.layout.switch_account_list_row, parent, false);
        }

        ImageView userIconIv = (ImageView) view.findViewById(R.id.user_icon_iv);
        TextView hosokuTv = (TextView)view.findViewById(R.id.hosoku_tv);
        TextView userIdTv= (TextView)view.findViewById(R.id.user_id_tv);
        // Reset because a recycled row may have hidden the id for an SNS account.
        userIdTv.setVisibility(View.VISIBLE);
        // Blank type shows the id, plus the name if present. "0" shows only the id. "1" and "2"
        // show the Facebook or Twitter icon with the name and hide the id.
        if(TextUtil.stringIsNullOrBlank(item.loginType)) {
            userIconIv.setImageResource(R.drawable.man);
            if(TextUtil.stringIsNullOrBlank(item.dispName)) {
                hosokuTv.setVisibility(View.GONE);
                hosokuTv.setText("");
            } else {
                hosokuTv.setVisibility(View.VISIBLE);
                hosokuTv.setText(item.dispName);
            }
            userIdTv.setText(item.userId);
        } else if(Integer.parseInt(item.loginType) == 0) {
            userIconIv.setImageResource(R.drawable.man);
            hosokuTv.setVisibility(View.GONE);
            userIdTv.setText(item.userId);
        } else if(1 == Integer.parseInt(item.loginType)) { // for FB
            userIconIv.setImageResource(R.drawable.ic_facebook);
            hosokuTv.setVisibility(View.VISIBLE);
            hosokuTv.setText(item.dispName);
            userIdTv.setVisibility(View.GONE);
        } else if(2 == Integer.parseInt(item.loginType)) { // for Twitter
            userIconIv.setImageResource(R.drawable.ic_twitter);
            hosokuTv.setVisibility(View.VISIBLE);
            hosokuTv.setText(item.dispName);
            userIdTv.setVisibility(View.GONE);
        }
        // 削除ボタン
        ImageView deleteIv = (ImageView) view.findViewById(R.id.user_id_delete_iv);
        // Set on every bind so a recycled row deletes its current item, not the one it first
        // showed.
        deleteIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((SwitchAccountListActivity)context).deleteAccount(item);
            }
        });

        return view;
    }
}
