/*
 * Turns a list of cached GalleryItems into SingleStreaming objects in the same order. For each
 * item it builds a RequestParams table of five entries, lets ItemMapper fill a new SingleStreaming
 * from the item through that table, then sets the stream's id from the item. An empty input gives
 * an empty list.
 */
package com.soltelio.radiobruno.CC;

import com.soltelio.radiobruno.Data.SingleStreaming;

import app.cache.ItemMapper;
import app.cache.mapping.ParamTypes;
import app.cache.mapping.RequestParams;
import app.cache.model.GalleryItem;

import java.util.ArrayList;

public class StreamingConverter {

    public static ArrayList<SingleStreaming> convertToStreamings(ArrayList<GalleryItem> galleryList) {

        ArrayList<SingleStreaming> streams = new ArrayList<>();

        for (int i = 0; i < galleryList.size(); i++) {
            //parse stream info
            RequestParams streaming_params = new RequestParams();
            // The table is rebuilt for every item with the same entries; only img is added through
            // putWithTypes with a type array.
            streaming_params.put("name", "nome");
            streaming_params.put("url", "url");
            streaming_params.put("type", "type");
            streaming_params.put("description", "descrizione-flusso");
            streaming_params.putWithTypes("img", "immagine-consigliamo-un-formato-quadrato-1000x1000", new String[]{ParamTypes.TYPES});

            GalleryItem item = galleryList.get(i);
            SingleStreaming stream = new SingleStreaming();
            ItemMapper.map(item, streaming_params, stream, true);
            // The id is set after the mapping call, so it always comes from the item's getId().
            stream.setId(galleryList.get(i).getId());
            streams.add(stream);
        }
        return streams;
    }
}
