package br.com.melledex.ltv;

import java.util.List;

/**
 * One channel row of the grid: its name, logo URL and programs.
 */
public class ChannelGrid {

    private String nome;
    private String logo;
    private List<Program> programs;

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
