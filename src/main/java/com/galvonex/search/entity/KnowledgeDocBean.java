/*
 * Serializable holder of a knowledge-base document's id and title.
 */
package com.galvonex.search.entity;

import java.io.Serializable;

/**
 * A document of the knowledge base.
 */
public class KnowledgeDocBean implements Serializable {
    public String id;
    public String title;
}
