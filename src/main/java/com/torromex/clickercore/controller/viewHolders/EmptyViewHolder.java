/*
 * A row holder that binds no data and simply wraps the given item view.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder{

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
