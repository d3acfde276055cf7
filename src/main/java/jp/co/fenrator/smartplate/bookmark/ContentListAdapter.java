/*
 * Binds content plate items to list rows for several screens, choosing the row layout and which
 * controls appear from the flags set by the constructor used. Items of kind 0 are shown as folder
 * rows with only a label. All other rows show ID, name, mode type and a thumbnail loaded
 * asynchronously by Universal Image Loader, with a background taken from the already-set IDs or
 * from TempData.selectedContentIds. Home rows can offer a delete button wired to
 * ContentFragment.DelListener, dialog rows a set button wired to
 * ContentListDialog.ItemSelectListener, and other rows a link-plate button that calls into
 * ContentListActivity.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.Options;
import jp.co.fenrator.smartplate.home.ContentFragment;

/**
 * リンクプレート(コンテンツリスト)リスト用アダプタ
 */
public class ContentListAdapter extends ArrayAdapter<ContentPlateCommonData> {
    /** レイアウト設定用オブジェクト */
    private LayoutInflater layoutInflater_;

    /** 画像読み込み用 */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /** 画像が表示済かどうかの判定用リスト */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<>());

    /** 選択済のIDを格納 */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    private Context context;

    /** コンテンツプレート画面でのみ表示できるようにするか */
    private boolean isHome;
    
    /** ダイアログ用の行として表示するか */
    private boolean isDialog;
    
    /** ダイアログでのみ使用するリスナー*/
    private ContentListDialog.ItemSelectListener clDlgListener;

    /** リンクプレートアイコンを表示するかどうか */
    private boolean showLinkPlateIcon = false;

    /**
     * Used only on home rows; when null the delete area is hidden.
     */
    private ContentFragment.DelListener listener;

    /**既に設定されているコンテンツ設定*/
    private String[] alreadySetContents;
    
    /**
     * コンストラクタ
     * @param context Context
     * @param resource LayouttId
     * @param objects データ
     */
    public ContentListAdapter(Context context, int resource, List<ContentPlateCommonData> objects) {
        // Default mode: standard row layout with the link-plate button and ID shown.
        super(context, resource, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param resource LayouttId
     * @param objects データ
     * @param isHome ホーム判定
     */
    public ContentListAdapter(Context context, int resource, List<ContentPlateCommonData> objects, boolean isHome) {
        // Home mode without a listener, so the delete area is hidden on every non-folder row.
        super(context, resource, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.isHome = isHome;
    }
    
    /**
     * コンストラクタ
     * @param context Context
     * @param resource LayouttId
     * @param objects データ
     * @param isDialog ダイアログ判定
     * @param listener リスナー
     */
    public ContentListAdapter(Context context, int resource, List<ContentPlateCommonData> objects, boolean isDialog, ContentListDialog.ItemSelectListener listener) {
        // Dialog mode: isHome stays false, so a true isDialog selects the dialog layout and wires
        // the set button.
        super(context, resource, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.isDialog = isDialog;
        this.clDlgListener = listener;
    }
    
    /**
     * コンストラクタ
     * @param context Context
     * @param resource LayouttId
     * @param objects データ
     * @param isHome ホーム判定
     * @param listener リスナー
     */
    public ContentListAdapter(Context context, int resource, List<ContentPlateCommonData> objects, boolean isHome, ContentFragment.DelListener listener) {
        // Home mode with delete buttons; passing a null listener hides them.
        super(context, resource, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.isHome = isHome;
        this.listener = listener;
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param resource LayoutId
     * @param objects データ
     * @param alreadySetContents 既に設定されているコンテンツ設定
     */
    public ContentListAdapter(Context context, int resource, List<ContentPlateCommonData> objects, String[] alreadySetContents) {
        // Rows whose content ID appears in alreadySetContents get the plain background and ignore
        // the selection state.
        super(context, resource, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.alreadySetContents = alreadySetContents;
    }
    /**
     * setter
     * @param showLinkPlateIcon true:表示する false:表示しない
     */
    public void showLinkPlate(boolean showLinkPlateIcon) {
        // Read at bind time, so it applies to rows bound after the call and only in default mode.
        this.showLinkPlateIcon = showLinkPlateIcon;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ContentListViewHolder holder;
        ContentPlateCommonData item = getItem(position);

        /* 既存のViewを再利用 */
        if (convertView == null) {
        	/* 新しくViewを生成 */
        	if (isHome) {
        		// The layout is chosen only at inflation; a recycled row keeps the one it was
        		// inflated with.
        		convertView = layoutInflater_.inflate(R.layout.content_list_row_home, parent, false);
        	} else if(isDialog){
        		convertView = layoutInflater_.inflate(R.layout.content_list_row_dialog, parent, false);
        	} else {
        		convertView = layoutInflater_.inflate(R.layout.content_list_row, parent, false);
        	}
            /* Viewの状態を設定 */
            holder = new ContentListViewHolder();
            // Only the thumbnail view is cached; other views are looked up on every bind.
            holder.image = (ImageView) convertView.findViewById(R.id.image);// 遅延読み込み後の表示用
            convertView.setTag(holder);
        } else {
            /* Viewを保有しているタグを取得 */
            holder = (ContentListViewHolder) convertView.getTag();
        }

        final LinearLayout layout = convertView.findViewById(R.id.row_bg_lay);
        // Every visibility is set again on each bind because a recycled row may last have shown an
        // item of the other kind.
        convertView.findViewById(R.id.type_iv).setVisibility(View.GONE);

        ImageView folderIv = convertView.findViewById(R.id.folder_iv);
        // Any load still targeting this recycled ImageView is cancelled so an earlier item's
        // thumbnail cannot land in it.
        imageLoader.cancelDisplayTask(holder.image);

        // Kind 0 is a folder row showing only its label and the folder icon, when the layout has
        // one.
        if (item.getKind() == 0) {
            convertView.findViewById(R.id.link_plate_lay).setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            if (folderIv != null)
                folderIv.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.id_tv).setVisibility(View.GONE);
            convertView.findViewById(R.id.type_tv).setVisibility(View.GONE);
            convertView.findViewById(R.id.name_tv).setVisibility(View.GONE);
            convertView.findViewById(R.id.label_tv).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.label_tv)).setText(item.getLabel());
        } else {
            holder.image.setVisibility(View.INVISIBLE);
            if (folderIv != null)
                folderIv.setVisibility(View.GONE);
            convertView.findViewById(R.id.label_tv).setVisibility(View.GONE);
            if (isHome) {
                if (listener != null) {
                    convertView.findViewById(R.id.del_lay).setVisibility(View.VISIBLE);
                    // A new click listener is set on every bind, so delete receives this row's
                    // current position.
                    convertView.findViewById(R.id.del_bt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.delete(position);
                        }
                    });
                } else {
                    convertView.findViewById(R.id.del_lay).setVisibility(View.GONE);
                }
            } else if (isDialog) {
            	// ダイアログからの呼び出しの場合のみ設定ボタンの処理を登録
            	convertView.findViewById(R.id.set_bt).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Passes the content ID as a string.
						clDlgListener.itemSelect(String.valueOf(item.getCid()));
						
					}
				});
            } else {
                if (showLinkPlateIcon) {
                    convertView.findViewById(R.id.link_plate_lay).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.link_plate_lay).setVisibility(View.GONE);
                }
                convertView.findViewById(R.id.link_plate_ib).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linkPlate(item.getCid(), v);
                    }
                });

                convertView.findViewById(R.id.id_tv).setVisibility(View.VISIBLE);
            }

            // Already-set rows get the plain selector without consulting the selection map, so
            // they never take the selected color.
            if(alreadySetContents != null) {
                if(isIncludeAlreadySet(String.valueOf(item.getCid()))) {
                    // すでにセットされている場合はグレーにする
                    layout.setBackgroundResource(R.drawable.selector_white_gray2);
                } else {
                    // セットされていない場合
                    checkSelect(item, layout);
                }
            } else {
                checkSelect(item, layout);
            }

            convertView.findViewById(R.id.name_tv).setVisibility(View.VISIBLE);
            
            ((TextView) convertView.findViewById(R.id.id_tv)).setText(String.valueOf(item.getCid()));
            ((TextView) convertView.findViewById(R.id.name_tv)).setText(item.getName());

            // The type label is hidden for an empty type or one that Util.getModeIcon maps to 0.
            if ("".equals(item.getType())) {
                convertView.findViewById(R.id.type_tv).setVisibility(View.GONE);
            } else if (Util.getModeIcon(item.getType()) == 0) {
                convertView.findViewById(R.id.type_tv).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.type_tv).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.type_tv)).setText(Util.getModeName(item.getType()));
            }

            /* サムネイルURLを設定 */
            if (TextUtil.stringIsNullOrBlank(item.getThumbnail())) {
                holder.image.setVisibility(View.INVISIBLE);
            } else {
                // Thumbnails ending in th10.png are not loaded and the image stays hidden.
                if (item.getThumbnail().endsWith("th10.png")) {
                    holder.image.setVisibility(View.INVISIBLE);
                } else {
                    // The image stays invisible until the listener below shows it.
                    holder.image.setVisibility(View.INVISIBLE);
                    imageLoader.displayImage(item.getThumbnail(), holder.image,
                            Options.getThumbNailOption(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // On failure the view is only made visible.
                            holder.image.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ImageView v = (ImageView) view;
                            if (loadedImage != null) {
                                // The fade runs only the first time this adapter shows a URI, so a
                                // thumbnail seen again after scrolling back appears without
                                // fading.
                                boolean firstDisplay = !displayedImages.contains(imageUri);
                                if (firstDisplay) {
                                    FadeInBitmapDisplayer.animate(v, 500);
                                    displayedImages.add(imageUri);
                                }
                            } else {
                                // A null bitmap falls back to the default content image.
                                v.setImageResource(R.drawable.content_def);
                            }
                            v.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
        }

        return convertView;
    }

    private void linkPlate(int cid, View view) {
        // Outside ContentListActivity the tap does nothing.
        if (context instanceof ContentListActivity) {
            ContentListActivity activity = (ContentListActivity) context;
            activity.showLinkPlateOption(cid, view);
        }
    }

    private void checkSelect(ContentPlateCommonData item, LinearLayout layout) {
        // With no selected IDs the row is shown with the unselected background.
        if (!TempData.selectedContentIds.isEmpty()) {
        	
        	// The selection map is looked up by the content ID string; a missing entry is treated
        	// as blank.
        	String linkIds = TempData.selectedContentIds.get(String.valueOf(item.getCid()));
        	
            // A non-blank value marks the row selected; setBackgroundColor replaces the selector
            // drawable with a plain color.
            if (!TextUtil.stringIsNullOrBlank(linkIds != null?linkIds:"")) {
                // 選択されている場合は水色に
                layout.setBackgroundColor(ContextCompat.getColor(context,R.color.blue_off));
            } else {
                // 選択されていない場合
                layout.setBackgroundResource(R.drawable.selector_white_gray2);
            }
        } else {
            layout.setBackgroundResource(R.drawable.selector_white_gray2);
        }
    }

    /**
     * Holds the thumbnail view so a recycled row can cancel and restart its image load.
     */
    public class ContentListViewHolder {
        public ImageView image;
    }

    private boolean isIncludeAlreadySet(String contentId) {
        // Linear search by string equality on decimal IDs, so content ID 42 matches the entry
        // "42".
        for(int i = 0; i < alreadySetContents.length; i++) {
            if(contentId.equals(alreadySetContents[i])) {
                return true;
            }
        }
        return false;
    }
}
