/*
 * Shows a list of layoutRecImages entries in a RecyclerView, one picture per item, loaded by
 * Picasso into the immagine2 view. An empty address loads the noimg drawable instead. Each new
 * holder reloads the stored credentials into the shared static configVars. Binding relaxes the
 * StrictMode thread policy before loading.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;
import com.squareup.picasso.Picasso;

import java.util.List;

public class listaImagesRec extends RecyclerView.Adapter<listaImagesRec.MyViewHolder>{

    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB = new metodiBase();

    public Bitmap img_url;
    public String url_immagine;
    /**
     * The caller's list reference is stored as given, so later changes to it appear only once the
     * RecyclerView is notified.
     */
    private List<layoutRecImages> imagesList;
    private Context context;
    int altezzaLL = 0;
    int incr = 0;

    /**
     * The holder is an inner class so that its constructor can reach the adapter's context.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        Button btnTipiace,btnMipiace,btnPrenotaVisita;
        public ImageView image;


        public MyViewHolder(View view) {
            super(view);

            Context context1 = context;
            context1.getApplicationContext();
            // The credentials default to "user" and "no_psw" when the preferences hold none.
            SharedPreferences memory = context1.getSharedPreferences("immobiliare_store_data",Context.MODE_PRIVATE);
            configVars.username = memory.getString("username","user");
            configVars.password = memory.getString("password","no_psw");

            image = (ImageView) itemView.findViewById(R.id.immagine2);


        }
    }

    public listaImagesRec(Context context, List<layoutRecImages> imagesList) { //costruttore
        this.imagesList = imagesList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.line_lista_images_rec, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // This lifts every StrictMode check on the thread that binds rows, and it is repeated on
        // each bind.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        layoutRecImages immagine = imagesList.get(position);

        url_immagine = immagine.getImage();
        Log.d("recIMG", url_immagine);

        // Only an exactly empty string selects the placeholder; any other text is handed to
        // Picasso as an address.
        if(url_immagine.equals("")){
            Picasso.with(context).load(R.drawable.noimg).into(holder.image);
        }else{
            Picasso.with(context).load(url_immagine).into(holder.image);
        }



    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they do not stay attached to an item if the list is
        // reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so the RecyclerView never
        // reuses a holder created for another position and makes one holder per position.
        return position;
    }

}
