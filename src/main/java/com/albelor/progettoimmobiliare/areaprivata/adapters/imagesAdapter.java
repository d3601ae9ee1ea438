/*
 * Shows a photo on each row of a SimpleAdapter list. The photo's address arrives as the text of a
 * TextView. getView reads that text, then starts a DownloadImageTask, which captures the address
 * and the ImageView at creation. The task downloads and downsamples the bitmap on a background
 * thread, then sets it on the UI thread only if the view still carries that address as its tag.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.material.R;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class imagesAdapter extends SimpleAdapter {

    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB = new metodiBase();

    /**
     * These fields are overwritten by every getView; each task copies them in its field
     * initializers.
     */
    TextView image;
    ImageView immagine;
    Context context;
    String url_immagine;

    public imagesAdapter(Context context,
                            List<HashMap<String, String>> listaData,
                            int resource,
                            String[] from,
                            int[] to)
    {

        super(context, listaData, resource, from, to);
        this.context = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = super.getView(position, convertView, parent);

        final HashMap<String, String> data = (HashMap<String, String>) getItem(position);

        // This id is resolved from com.google.android.material.R, while the ImageView id on the
        // next line comes from the app's own R.
        image = (TextView) row.findViewById(R.id.image);
        immagine = (ImageView) row.findViewById(com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R.id.immagine);

        // The address is the text that super.getView bound into the view.
        url_immagine = image.getText().toString();
        Log.d("url_img", url_immagine);

        // downloaded in the background and shown on this row by onPostExecute
        new DownloadImageTask().execute();




        return row;

    }

    private class DownloadImageTask extends AsyncTask<String, Void, Boolean> {
        // the row's address and view, taken when getView makes the task
        String indirizzo = url_immagine;
        ImageView vista = immagine;
        Bitmap scaricata;

        public DownloadImageTask() {
            // Clearing the view stops a recycled row from showing its previous photo while the new
            // one loads, and the tag marks which address the view now expects.
            vista.setImageBitmap(null);
            vista.setTag(indirizzo);
        }

        protected Boolean doInBackground(String... urls) {

            try (InputStream in = new URL(indirizzo).openStream()) {
                Log.d("url_img_func", indirizzo);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This decodes at one eighth of each side; for example, a 1600x1200 photo becomes
                // 200x150, about 1/64 of the pixels.
                options.inSampleSize = 8;
                scaricata = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // The result is true whether or not the download succeeded.
            return true;
        }

        protected void onPostExecute(Boolean result) {
            // a recycled row may show another photo by now
            if (indirizzo.equals(vista.getTag())) {
                vista.setImageBitmap(scaricata);
            }
        }
    }

}
