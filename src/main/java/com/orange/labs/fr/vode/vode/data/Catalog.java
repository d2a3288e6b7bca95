/*
 * Holds a named catalog with a numeric id and a list of CatalogUniverse entries, and defines
 * string constants for universe names and backend catalog identifiers. It implements Serializable,
 * and the universes list travels with it.
 */
package com.orange.labs.fr.vode.vode.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Catalog implements Serializable
{

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class's fields stay
     * compatible; changing it makes previously stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 4301485765558092466L;    

    protected long id;
    protected String name;
    /**
     * Starts as an empty ArrayList, so addUniverse works without first calling setUniverses.
     */
    protected List<CatalogUniverse> universes = new ArrayList<CatalogUniverse>();  
	  
    
    /**
     * 
     * Constructor
     * 
     */
    public Catalog(){
        
    }
    
    /**
     * 
     * Constructor
     * 
     * @param name
     */
    public Catalog(String name){
        this.name= name;
    }

    /**
     * 
     * setId
     * 
     * @param id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 
     * getId
     * 
     * @return
     */
    public long getId() {
        return id;
    }

    /**
     * 
     * setName
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * getName
     * 
     * @return
     */
    public String getName() {
        return name;
    }
    
    /**
     * 
     * setUniverses
     * 
     * @param universes
     */
    public void setUniverses(List<CatalogUniverse> universes) {
        // Stores the caller's list reference, so later addUniverse calls append to that same list;
        // passing null makes the next addUniverse throw NullPointerException.
        this.universes = universes; 
    }
    
    /**
     * 
     * addUniverse
     * 
     * @param universe
     */
    public void addUniverse(CatalogUniverse universe) {
        this.universes.add(universe);
    }
    
    /**
     * 
     * getUniverses
     * 
     * @return
     */
    public List<CatalogUniverse> getUniverses() {
        // Returns the live list, so changes made by the caller show up in this catalog.
        return universes;
    }

    /**
     * 
     * toString
     *
     */
    @Override
    public String toString(){
        // Returns null for a catalog built with the no-argument constructor until setName is
        // called.
        return name;
    }

    /**
     * 
     * Universes
     * 
     */
    public static final String UNIVERSE_CATALOG_VOD = "vod";
    public static final String UNIVERSE_CATALOG_SVOD = "lbplay";
    public static final String UNIVERSE_CATALOG_eST= "achat";
    
    /**
     * 
     * Catalogs ids on the backend
     * 
     */
    public static final String CATALOG_VOD = "2424VIDEO";
    public static final String CATALOG_SVODLBPLAY = "SVODLBPLAY";
    
    public static final String CATALOG_EST = "ESTTVQW";
    
    // Universe names for AlaUne 
    public static final String UNIVERSE_ALAUNE = "vod";
    
    
}
