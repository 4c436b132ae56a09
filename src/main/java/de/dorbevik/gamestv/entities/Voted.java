/*
 * Value pair of an id and a rate in which equality and hashing use both fields, so the same id
 * with a different rate counts as a different object.
 */
package de.dorbevik.gamestv.entities;

public class Voted {

    private long id;
    private long rate;

    public Voted(){
    }

    public Voted(long id, long rate){
        this.id = id;
        this.rate = rate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Voted voted = (Voted) o;

        if (id != voted.id) return false;
        if (rate != voted.rate) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into 32 bits and combines them with the factor 31; for example, id 1 and
        // rate 2 give 31 * 1 + 2 = 33.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (rate ^ (rate >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Voted{" +
                "id=" + id +
                ", rate=" + rate +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }
}
