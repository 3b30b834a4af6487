/*
 * Records that a catalogue service is being offered. At the start of each catalogue service
 * element, it reads the package name and flags that package in the shared ingredients response.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;

import org.xml.sax.Attributes;

class CatalogueStartListener implements StartElementListener {
    final IngredientsRequest request;

    final IngredientsResponse result;

    CatalogueStartListener(IngredientsRequest request, IngredientsResponse result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void start(Attributes attrs) {
        // Looks up the attribute by name, so attribute order does not matter; an absent attribute
        // yields null, which is passed on unchanged.
        String pkgName = attrs.getValue("package_name");
        this.result.markServiceFlags("catalogue_services",pkgName ,"user_selected");
    }
}
