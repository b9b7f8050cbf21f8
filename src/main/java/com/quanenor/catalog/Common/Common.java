/*
 * Holds public static state: the chosen category names and codes, vehicle year, make and model
 * choices, user and address strings, and several product lists. It also holds one routine that
 * turns the searched products into a JSON object grouped by category. The product lists start
 * null, so search_product_from_retrofit_list must be assigned before generateJson runs.
 */
package com.quanenor.catalog.Common;

import com.quanenor.catalog.Model.CategoryModel;
import com.quanenor.catalog.Model.First_Object_Model;
import com.quanenor.catalog.Model.Make_Model;
import com.quanenor.catalog.Model.Product;
import com.quanenor.catalog.Model.SavedCatalog_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Common {

    public static ArrayList<First_Object_Model> first_list = new ArrayList<>();
    public static ArrayList<CategoryModel> categoryModelArrayList = new ArrayList<>();
    public static ArrayList<SavedCatalog_Model> firebaseDataList = new ArrayList<>();
    public static String category, subCategory, subChildCategory, categorycode;
    public static ArrayList<String> all_categories=new ArrayList<>();
    public static  ArrayList<String> all_sub_categories=new ArrayList<>();
    public static ArrayList<String> all_sub_child_categories=new ArrayList<>();
    public static Boolean all_cat_boolean= false;
    // The shop server's address; every REST and pdf.php address of the app is built on it.
    public static String BASE_URL = "https://catalog.example/";
    public static String SP_NAME="spname";
    public static String year,makes,model,image1="",image2="",FIRST="",LAST="";
    public static final String EMAIL="email", PASSWORD="paswword", FNAME="fname",LNAME="lname";
    public static  String user_email;
    public static  String url="";
    public static  String current_date="";
    public static  String USERNAME="";
    public static  String total_products;


    public static   ArrayList<Product> featured_products_list;
    public static   ArrayList<Product> filtered_List;
    public static   ArrayList<Product> search_product_from_retrofit_list;
    public static   ArrayList<Product> search_products_list;
    public static   ArrayList<Product> filtered_list_retrofit_response_list;



    public static JSONObject jsonObject1;
    /**
     * Model years from 2019 down to 1985, one entry per year in descending order, 35 entries in
     * all.
     */
    public static  String[] years_string={"2019","2018","2017","2016","2015","2014","2013","2012","2011","2010","2009","2008","2007","2006","2005","2004","2003","2002","2001","2000","1999","1998","1997","1996","1995","1994","1993","1992","1991","1990","1989","1988","1987","1986","1985"};

    public static String[]id_array;

    // Groups the searched products by their first category into jsonObject1.
    public static void generateJson(){
        // Distinct names of the products' first categories, in order of first appearance.
        List<String> category=new ArrayList<>();
        // This loop runs before the try block, so a null product list or a null category list
        // throws out of the method instead of being caught below.
        for (Product product:search_product_from_retrofit_list){
            if (!product.getCategories().isEmpty() && !category.contains(product.getCategories().get(0).getName())){
                category.add(product.getCategories().get(0).getName());
            }
        }


        JSONArray jsonArray=new JSONArray();
        try {
            // Each category name triggers a full scan of the products, so grouping keeps the
            // list's order. For example, products p1 in A, p2 in B and p3 in A give the groups
            // A:[p1,p3] and B:[p2].
            for (String s:category){
                JSONObject categoryObject=new JSONObject();

                JSONArray products=new JSONArray();


                for (Product product:search_product_from_retrofit_list){
                    // Products are grouped only under their first category; one with no
                    // categories is in no group.
                    if (!product.getCategories().isEmpty() && s.equals(product.getCategories().get(0).getName())){
                        JSONObject productsObject=new JSONObject();
                        productsObject.put("name",product.getName());
                        productsObject.put("description_short",product.getShortDescription());
                        productsObject.put("description",product.getDescription());

                        // The nested categories array holds only the first category's name, not
                        // the product's full category list.
                        JSONObject categoryObject1=new JSONObject();

                        categoryObject1.put("name",product.getCategories().get(0).getName());

                        JSONArray jsonArray1=new JSONArray();
                        jsonArray1.put(categoryObject1);

                        productsObject.put("categories",jsonArray1);

                        productsObject.put("description_catalog",product.getCatalogDescription());
                        // BASE_URL is joined into the format pattern itself. A cover image id of
                        // 12 and a reference of ABC give BASE_URL followed by
                        // "12-large_default/ABC.jpg". A percent sign in BASE_URL would be read as
                        // a format specifier.
                        productsObject.put("image",String.format(BASE_URL + "%s-large_default/%s.jpg",product.getCoverImageId(),product.getReference()));

                        products.put(productsObject);
                    }

                }
                categoryObject.put("name",s);
                categoryObject.put("products",products);

                jsonArray.put(categoryObject);
            }



                // jsonObject1 is assigned only after every group is built, so an exception while
                // building leaves the earlier value in place and is only printed. With no searched
                // products, the result is {"categories":[]}.
                jsonObject1=new JSONObject();
                jsonObject1.put("categories",jsonArray);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static  ArrayList<String> makes_array;
    public static  ArrayList<String> model_array;
    public static ArrayList<Make_Model> make_list;
}
