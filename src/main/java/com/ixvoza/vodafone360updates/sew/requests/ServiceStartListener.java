/*
 * Begins a new service entry in the ingredients response when a service element starts. It records
 * the package name and resets both selection flags before any child fields arrive.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;

import org.xml.sax.Attributes;

class ServiceStartListener implements StartElementListener {
    final IngredientsRequest request;

    final IngredientsResponse result;

    ServiceStartListener(IngredientsRequest request, IngredientsResponse result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void start(Attributes attrs) {
        String pkgName = attrs.getValue("package_name");
        // The service is added before its fields, and SAX delivers this start before any child
        // callbacks.
        this.result.addService(pkgName);
        this.result.putServiceValue("package_name", pkgName);
        // Both flags start false. For a package with a matching catalogue entry,
        // CatalogueStartListener calls markServiceFlags with these flag names.
        this.result.putServiceFlag("catalogue_services",false);
        this.result.putServiceFlag("user_selected",false);
    }

}// ServiceStartListener
