/*
 * Shows one grid cell per image URI, each with a downscaled thumbnail and its file name. getView
 * reuses or inflates the cell layout and clears both views. It then decodes the image through the
 * content resolver and resolves the URI to a file path with a MediaStore query to get the name.
 * Any exception is printed, leaving the cell blank or without a name.
 */
package com.norderen.poptable.ftp.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norderen.poptable.ftp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class GridViewItemAdapter extends ArrayAdapter<Uri>
{
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Layout inflated for each new cell; it must contain views with the ids thumbnail and
     * filename.
     */
    private int nViewResId;
    /**
     * The same list handed to the superclass; getCount and getView read it directly.
     */
    private List<Uri> mItemList = null;

    public GridViewItemAdapter(Context c, int nViewResId, List<Uri> objects)
    {
        super(c, nViewResId, objects);
        this.mContext = c;
        this.nViewResId = nViewResId;
        this.mItemList = objects;

        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero cells, so the grid shows nothing.
        return (this.mItemList == null) ? 0 : this.mItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View mItemView;

        if (convertView == null)
            mItemView = mInflater.inflate(nViewResId, null);
        else
            mItemView = convertView;

        if(getCount() > 0)
        {
            Uri imageUri = mItemList.get(position);

            ImageView ivThumbnail = (ImageView) mItemView.findViewById(R.id.thumbnail);
            TextView  tvFilename  = (TextView)  mItemView.findViewById(R.id.filename);
            // Clearing first matters for recycled views, otherwise a failed decode would leave the
            // previous item's image and name showing.
            ivThumbnail.setImageDrawable(null);
            tvFilename.setText("");

            try {
                AssetFileDescriptor afd = mContext.getContentResolver().openAssetFileDescriptor(imageUri, "r");
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Decode a downscaled thumbnail
                opt.inSampleSize = 4;
                // A sample size of 4 reads every fourth pixel per axis, so a 4000x3000 image
                // decodes to 1000x750, one sixteenth of the pixels.
                Bitmap photo = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opt);
                afd.close();
                ivThumbnail.setImageBitmap(photo);
                
                // The thumbnail is already set, so a failed path lookup leaves the image without a
                // name.
                File file = new File(getRealPathFromURI(imageUri));
                tvFilename.setText(file.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return mItemView;
    }
    
    // Resolves a content URI to the file path stored in its data column
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // If the query returns null, the next line throws, getView's catch absorbs it, and the
        // finally skips closing.
        Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
