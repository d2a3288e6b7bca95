package com.orange.labs.fr.vode.vode.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CatalogUniverse class
 *
 */
public class CatalogUniverse extends Catalog
{

    private static final long serialVersionUID = -1302422516766874395L;

    /**
     * Top level of the tree searched by getCategory; each entry's subCategories form the second
     * and last level.
     */
    List<Category> level1categories = new ArrayList<Category>(); // list of category levels1 used to display menu and catalog
    
    List<Article> herozoneArticles = new ArrayList<Article>(); // herozone articles.

    /**
     * The category list and the herozone list each have their own flag, so one can be marked
     * updated while the other is not.
     */
    private boolean isNetworkUpdated = false;
    
    private boolean isHerozoneNetworkUpdated=false;
    
    /**
     * CatalogUniverse contructor
     * 
     */
    public CatalogUniverse (){

    }
 
    /**
     * CatalogUniverse contructor
     * 
     * @param name
     */
    public CatalogUniverse (String name){
        super(name);        
    }

    /**
     * getLevel1Categories
     * 
     */
    public List<Category> getLevel1Categories() {
        return level1categories;
    }
    
    /**
     * getHerozoneArticles
     * 
     */
    public List<Article> getHerozoneArticles() {
        return herozoneArticles;
    }
    
    /**
     * 
     * setHerozoneArticles
     * 
     * @param herozoneArticles
     */
    public void setHerozoneArticles(List<Article> herozoneArticles) {
        this.herozoneArticles = herozoneArticles;
    }

    /**
     * 
     * setLevel1Categories
     * 
     * @param categories
     */
    public void setLevel1Categories(List<Category> categories) {
        this.level1categories = categories;
    }

    /**
     * isNetworkUpdated
     * 
     * 
     * @return boolean true if network was updated
     * 
     */
    public boolean isNetworkUpdated() {
        return isNetworkUpdated;
    }

    /**
     * setNetworkUpdated
     * 
     * @param isNetworkUpdated
     * 
     */
    public void setNetworkUpdated(boolean isNetworkUpdated) {
        this.isNetworkUpdated = isNetworkUpdated;
    }
    
    
    /**
     * isHerozoneNetworkUpdated
     * 
     * 
     * @return boolean true if herozone network was updated
     * 
     */
    public boolean isHerozoneNetworkUpdated() {
        return isHerozoneNetworkUpdated;
    }

    /**
     * setHerozoneNetworkUpdated
     * 
     * @param isNetworkUpdated
     * 
     */
    public void setHerozoneNetworkUpdated(boolean isNetworkUpdated) {
        this.isHerozoneNetworkUpdated = isNetworkUpdated;
    }
    
    /**
     * 
     * getCategory : find a level 1 or level 2 category with its extId
     * 
     * @param extId
     * @return category
     */
    public Category getCategory(String extId){
        // Searches two levels only. Each level-1 category is checked before its own subcategories,
        // and the first extId match wins. Returns null when nothing matches or the list is empty.
        // The argument and every visited extId must be non-null, since compareTo throws on null.
        for (Category cat : level1categories){
            if (cat.getExtId().compareTo(extId)==0)
                return cat;
            // Walks getSubCategories, not getLevel2categories, so a category held only in the
            // latter is not found.
            for (Category catLevel2: cat.getSubCategories()){
                if (catLevel2.getExtId().compareTo(extId)==0)
                    return catLevel2;
            }
        }

        return null;
    }
    
    /**
     * Equal to another universe with the same name, or to a String equal to its name; for example,
     * a universe named "vod" equals "vod". Anything else, including null, is unequal. A null name
     * on either side throws.
     */
    @Override
    public boolean equals (Object universeToCompare){
        boolean isEqual = true;
        if (universeToCompare instanceof CatalogUniverse){
            if (((CatalogUniverse)universeToCompare).getName().compareTo(getName())!=0)  
                isEqual = false;
        }
        else {
            if (universeToCompare instanceof String){
                if (((String)universeToCompare).compareTo(getName())!=0)  
                    isEqual = false;
            }
            else isEqual = false;
        }

        return isEqual;
    }
    
    
}
