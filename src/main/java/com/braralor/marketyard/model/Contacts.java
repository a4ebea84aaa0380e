package com.braralor.marketyard.model;

/**
 * Request body of user/contacts. No screen sends it yet, so it carries no fields.
 */
public class Contacts {
}
