/*
 * PersonDao.getRepositoryPersonCount returns a list of these, one per repository.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.bo;

/**
 * The number of persons in one face repository.
 */
public class RepositoryPersonCountInfo {

    private Long repositoryId;

    /**
     * A primitive int, so an unset count reads as 0 while the boxed id stays null.
     */
    private int count;

    public Long getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(Long repositoryId) {
        this.repositoryId = repositoryId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
