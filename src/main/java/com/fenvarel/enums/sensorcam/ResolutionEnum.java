/*
 * Contains no constants, so values() yields an empty array and nothing can be an instance.
 */
package com.fenvarel.enums.sensorcam;

public enum ResolutionEnum {

    ;
}
