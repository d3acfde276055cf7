/*
 * Shows a grid picker of preset images grouped into three sections and reports the chosen image to
 * the hosting context. The image lists come from PresetImageData for kinds 0, 1 and 2, and each
 * list becomes a SectionData. A ListView then shows one row per section, with a non-scrolling grid
 * of that section's images inside it. Tapping a grid cell passes the matching PresetData to the
 * onImageClickedListener and closes the dialog, so the context passed in must implement that
 * listener.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.NonScrollableGridView;
import jp.co.fenrator.smartplate.common.PresetImageData;

public class PresetImagesDialog extends BaseDialog {
    private onImageClickedListener listener;
    private Context context;
    private ListView presetImagesLv;

    /**
     * Builds one PresetData for each key of the preset map for this kind, in that map's key
     * iteration order. Each key is resolved to a drawable id, with no_image passed as the second
     * argument.
     */
    private ArrayList<PresetData> createPresetData(int kind_code){
        ArrayList<PresetData> dataList = new ArrayList<>();

        PresetImageData pData = new PresetImageData(kind_code);
        for(int id : pData.presetImageHm.keySet()){
            dataList.add(new PresetData(id, pData.getImageResourceId(id, R.drawable.no_image)));
        }
        return dataList;
    }

    public PresetImagesDialog(Context context) {
        super(context);
        this.context = context;
        // The context is cast to the listener here, so a context that does not implement
        // onImageClickedListener fails with ClassCastException when the dialog is built.
        this.listener = (onImageClickedListener)context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preset_images);
        // A tap outside closes the dialog without reporting a choice.
        setCanceledOnTouchOutside(true);

        // findViews must run before createGridView, which sets the adapter on the ListView found
        // here.
        findViews();
        setWindowSize(context);

        createGridView();
    }

    private void findViews() {
        // The layout's list must carry the platform id android.R.id.list, not an app id.
        presetImagesLv = (ListView) findViewById(android.R.id.list);

        View closeBtn = findViewById(R.id.d_close_btn);
        // 閉じる
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * All three sections get the same R.string.add heading and differ only in their kind code.
     */
    private void createGridView(){
        List<SectionData> sectionDataList = new ArrayList<>();

        SectionData sd1 = new SectionData();
        sd1.setSectionName(context.getString(R.string.add));
        sd1.setImages(createPresetData(0));
        sectionDataList.add(sd1);

        SectionData sd2 = new SectionData();
        sd2.setSectionName(context.getString(R.string.add));
        sd2.setImages(createPresetData(1));
        sectionDataList.add(sd2);

        SectionData sd3 = new SectionData();
        sd3.setSectionName(context.getString(R.string.add));
        sd3.setImages(createPresetData(2));
        sectionDataList.add(sd3);

        SectionListAdapter slAdapter = new SectionListAdapter(context, sectionDataList);
        presetImagesLv.setAdapter(slAdapter);
    }

    /**
     * This is a non-static inner class: it reads the dialog's context to build uriString, so it
     * can only be created through a dialog instance.
     */
    public class PresetData {
        public int id;
        public int imageResourceId;
        public String uriString;

        public PresetData(int id, int imageResource){
            this.id = id;
            this.imageResourceId = imageResource;
            this.uriString = ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://"
                    + context.getPackageName()
                    + "/"
                    + imageResourceId;
        }
    }

    public class SectionData{
        private String sectionName;
        private List<PresetData> images;

        public String getSectionName() {
            return sectionName;
        }

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }

        public List<PresetData> getImages() {
            return images;
        }

        public void setImages(List<PresetData> images) {
            this.images = images;
        }
    }

    private class SectionListAdapter extends ArrayAdapter<SectionData>{
        private LayoutInflater inflater;

        public SectionListAdapter(Context context, List<SectionData> sectionDataList) {
            super(context, R.layout.preset_image_row, sectionDataList);

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SectionData data = getItem(position);

            // Rows are recycled, and only the inflate is skipped. Title, click listener and grid
            // adapter are all set again below, so a reused row shows the new section's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.preset_image_row, parent, false);
            }

            TextView titleTv = (TextView)convertView.findViewById(R.id.title_tv);
            titleTv.setText(data.getSectionName());

            NonScrollableGridView presentImagesGv = (NonScrollableGridView)convertView.findViewById(R.id.preset_images_gv);
            // The listener closes over this section's data, so a grid position indexes that
            // section's own list. For example, the third cell of the second section is
            // data.getImages().get(2) from kind 1.
            presentImagesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PresetData pData = data.getImages().get(position);
                    listener.onImageClick(pData);
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // showing.
                    dismiss();
                }
            });
            PresetImagesGridAdapter piAdapter = new PresetImagesGridAdapter(getContext(), 0, data.getImages());
            presentImagesGv.setAdapter(piAdapter);

            return convertView;
        }
    }

    public class PresetImagesGridAdapter extends ArrayAdapter<PresetData>{
        private LayoutInflater inflater;

        public PresetImagesGridAdapter(Context context, int resourceId, List<PresetData> images) {
            // Passing 0 as the layout has no effect on display, because getView is overridden and
            // inflates preset_image_item itself.
            super(context, 0, images);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = inflater.inflate(R.layout.preset_image_item, parent, false);
            }

            PresetData data = getItem(position);

            ImageView image = (ImageView)convertView.findViewById(R.id.imageview);
            // Only imageResourceId is displayed; id and uriString travel to the listener on a
            // click.
            image.setImageResource(data.imageResourceId);

            return convertView;
        }
    }

    public interface onImageClickedListener{
        void onImageClick(PresetData data);
    }
}
