package co.quaneno.android.core

/**
 * Immutable patient admin configuration.
 *
 * Currently empty.
 */
public class PatientAdminConfig internal constructor()
