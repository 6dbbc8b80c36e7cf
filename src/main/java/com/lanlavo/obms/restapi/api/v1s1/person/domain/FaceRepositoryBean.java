package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A face repository as cached in the hash FaceRepositories; source 1 are the platform's own repositories.
 */
public class FaceRepositoryBean {

    private Long id;

    /**
     * 1 marks the platform's own repositories; any other value is a repository that is not the
     * platform's own.
     */
    private Integer source;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }
}
