package com.soltelio.radiobruno.CC;

import com.soltelio.radiobruno.Data.SingleStreaming;

import java.util.ArrayList;

public class StreamingConverter {

    /**
     * Builds one SingleStreaming per gallery item, in the same order; an empty list gives an empty
     * result. The parameter object maps each stream field to its source field name and is rebuilt
     * for every item.
     */
    public static ArrayList<SingleStreaming> convertToStreamings(ArrayList<k.a.b.b.d.g.a> galleryList) {

        ArrayList<SingleStreaming> streams = new ArrayList<>();

        for (int i = 0; i < galleryList.size(); i++) {
            //parse stream info
            k.a.b.b.e.a streaming_params = new k.a.b.b.e.a();
            streaming_params.d("name", "nome");
            streaming_params.d("url", "url");
            streaming_params.d("type", "type");
            streaming_params.d("description", "descrizione-flusso");
            streaming_params.e("img", "immagine-consigliamo-un-formato-quadrato-1000x1000", new String[]{k.a.b.b.e.b.a});

            k.a.b.b.d.g.a item = galleryList.get(i);
            SingleStreaming stream = new SingleStreaming();
            k.a.b.b.f_2.a(item, streaming_params, stream, true);
            SingleStreaming out = (SingleStreaming) stream;
            // The id is set after the mapping call, so it always comes from the item's d().
            out.setId(galleryList.get(i).d());
            streams.add(out);
        }
        return streams;
    }
}
