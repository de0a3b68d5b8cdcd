/*
 * Named list type, so a JSON array maps to one class.
 */
package com.telrevan.app.model

class DNSModel : ArrayList<DNSModelItem>()
