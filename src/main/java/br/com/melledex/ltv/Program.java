/*
 * A plain data holder for one program or showing. Screens fill it field by field from the
 * backend's JSON and read it back to build list rows and intents. Every value is kept as the
 * string the caller gives, times included, so parsing and formatting stay with the caller; only
 * duracao and passou are ints.
 */
package br.com.melledex.ltv;

/**
 * One program or showing, as the grid, the detail screen and the next-showings list fill it.
 */
public class Program {

    private String titulo;
    private String subTitulo;
    /**
     * The event id, passed on as the "id_evento" extra when a row in a channel's schedule is
     * tapped.
     */
    private String idEvento;
    private String idPrograma;
    /**
     * Start time as the text the backend sent; the channel schedule shows it unchanged before the
     * title, e.g. "20:00 - Jornal".
     */
    private String horaInicio;
    private String horaFim;
    /**
     * An image URL kept as a plain string, not checked or parsed here.
     */
    private String imageUrl;
    private String idCanal;
    private String classificacao;
    private String sinopse;
    /**
     * Channel number kept as text rather than an int, like every other identifier in this class.
     */
    private String numeroCanal;
    private String canal;
    private String idSerie;
    private String diretor;
    private String ano;
    private String pais;
    private String avaliacao;
    /**
     * All categories are held in one string rather than a list.
     */
    private String categorias;
    /**
     * Actors are likewise held in one string.
     */
    private String atores;
    private int duracao;
    private int passou;

    public String getTitulo() {
        return titulo;
    }

    public String getSubTitulo() {
        return subTitulo;
    }

    public String getIdEvento() {
        return idEvento;
    }

    public String getIdPrograma() {
        return idPrograma;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public String getHoraFim() {
        return horaFim;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIdCanal() {
        return idCanal;
    }

    public String getClassificacao() {
        return classificacao;
    }

    public String getSinopse() {
        return sinopse;
    }

    public String getNumeroCanal() {
        return numeroCanal;
    }

    public String getCanal() {
        return canal;
    }

    public int getDuracao() {
        return duracao;
    }

    public int getPassou() {
        return passou;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setSubTitulo(String subTitulo) {
        this.subTitulo = subTitulo;
    }

    public void setIdEvento(String idEvento) {
        this.idEvento = idEvento;
    }

    public void setIdPrograma(String idPrograma) {
        this.idPrograma = idPrograma;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public void setHoraFim(String horaFim) {
        this.horaFim = horaFim;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIdCanal(String idCanal) {
        this.idCanal = idCanal;
    }

    public void setClassificacao(String classificacao) {
        this.classificacao = classificacao;
    }

    public void setSinopse(String sinopse) {
        this.sinopse = sinopse;
    }

    public void setNumeroCanal(String numeroCanal) {
        this.numeroCanal = numeroCanal;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public void setIdSerie(String idSerie) {
        this.idSerie = idSerie;
    }

    public void setDiretor(String diretor) {
        this.diretor = diretor;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public void setAvaliacao(String avaliacao) {
        this.avaliacao = avaliacao;
    }

    public void setCategorias(String categorias) {
        this.categorias = categorias;
    }

    public void setAtores(String atores) {
        this.atores = atores;
    }

    public void setDuracao(int duracao) {
        this.duracao = duracao;
    }

    public void setPassou(int passou) {
        this.passou = passou;
    }
}
