package com.draviren.domain;

/**
 * A security role of a report.
 */
public class Role {
}
