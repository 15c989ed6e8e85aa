package us.renbenix.baby360.widget.SinglePhoto;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen dialog that shows one photo; a tap closes it. Arguments: "photo_path", the photo's
 * file, and "memory_cache_key", the key under which the image loader may already hold it in
 * memory, so it shows at once instead of being decoded again.
 */
public class SinglePhotoFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Bundle args = getArguments();
        String path = args.getString("photo_path");
        String cacheKey = args.getString("memory_cache_key");
        Bitmap cached = cacheKey == null ? null : ImageLoader.getInstance().getMemoryCache().get(cacheKey);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, imageView);
        }
        return imageView;
    }
}
