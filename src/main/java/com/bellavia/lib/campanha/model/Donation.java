/*
 * Holds the fields that Gson fills from the donation JSON; CampanhaView reads only mes and
 * porcentagem.
 */
package com.bellavia.lib.campanha.model;

public class Donation {

    public String mes;
    public String title;
    public String porcentagem;
    public String revista;
    public String img;
    public String descricao;
    public String urlColabore;
}
