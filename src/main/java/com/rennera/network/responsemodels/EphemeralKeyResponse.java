/*
 * Holds a key response that Gson parses: an id, a secret and an object type string, a livemode
 * flag, created and expires numbers, and a list of AssociatedObjectsItem entries. Every member is
 * a plain getter or setter except toString, which prints all seven fields.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EphemeralKeyResponse {

    /**
     * Elements are parsed as AssociatedObjectsItem; the list is null when the key is absent.
     */
    @SerializedName(value = "associated_objects")
    private List<AssociatedObjectsItem> associatedObjects;

    /**
     * Held as int: Gson fails the whole parse if this JSON number, or created, falls outside int
     * range or has a fractional part.
     */
    @SerializedName(value = "expires")
    private int expires;

    @SerializedName(value = "livemode")
    private boolean livemode;

    @SerializedName(value = "created")
    private int created;

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "secret")
    private String secret;

    @SerializedName(value = "object")
    private String object;

    public void setAssociatedObjects(List<AssociatedObjectsItem> associatedObjects) {
        this.associatedObjects = associatedObjects;
    }

    public List<AssociatedObjectsItem> getAssociatedObjects() {
        return associatedObjects;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public int getExpires() {
        return expires;
    }

    public void setLivemode(boolean livemode) {
        this.livemode = livemode;
    }

    /**
     * The getter for a boolean uses the is prefix; an absent key leaves false.
     */
    public boolean isLivemode() {
        return livemode;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getCreated() {
        return created;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getObject() {
        return object;
    }

    @Override
    public String toString() {
        return
                "EphemeralKeyResponse{" +
                        "associated_objects = '" + associatedObjects + '\'' +
                        ",expires = '" + expires + '\'' +
                        ",livemode = '" + livemode + '\'' +
                        ",created = '" + created + '\'' +
                        ",id = '" + id + '\'' +
                        ",secret = '" + secret + '\'' +
                        ",object = '" + object + '\'' +
                        "}";
    }
}
