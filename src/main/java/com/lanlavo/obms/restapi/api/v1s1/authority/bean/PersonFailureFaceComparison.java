package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * A person whose face failed in a face repository.
 */
public class PersonFailureFaceComparison {

    /**
     * Rows of getFailureFaceComparisonInfosPersons. The class has getters only.
     */
    private String personId;
    private Long repositoryId;

    public String getPersonId() {
        return personId;
    }

    public Long getRepositoryId() {
        return repositoryId;
    }
}
