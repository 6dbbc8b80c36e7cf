/*
 * Links one person to one face repository by their ids, one object per membership row; the
 * repository id is boxed, so it stays null until it is set.
 */
package com.lanlavo.obms.person.domain;

/**
 * A person's membership of a face repository (table person_face_repository).
 */
public class PersonFaceRepository {

    private String personId;

    private Long repositoryId;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Long getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(Long repositoryId) {
        this.repositoryId = repositoryId;
    }
}
